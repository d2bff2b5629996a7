/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bt.platform.services.persistence.hibernate;

class HibernateUtils
{

}
