/*
 * Stand-in for the maker's domain library (not served by any registry): an SMS message handed to the SMS service;
 * no caller reads or sets any of its content, so it carries none here.
 */
package com.bt.platform.domain.comm.sms;

public class SMSMessage {
}
