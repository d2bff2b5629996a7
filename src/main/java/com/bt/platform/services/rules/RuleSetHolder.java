/*
 * A rule reference with no behaviour of its own beyond RuleReferenceC.
 */
package com.bt.platform.services.rules;

public class RuleSetHolder extends RuleReferenceC {}
