package com.bt.platform.services.rules.utils;

/**
 * Utility class that provides several utilities method that are required by the rules engine to perform
 * various basic operations.
 */
public final class OperatorUtils {

    @SuppressWarnings("unused")
	private OperatorUtils() {
        // avoid instantiation
    }

    private static final String COMMA_OPERATOR = ",";

    private static final String DOT_STAR_OPERATOR = ".*";

    /**
     * Method used to compute IN clause 
     */
    public static boolean inOperator(final String lhs, final String rhs) {
        // A null on either side is never in the list, so notInOperator returns true for nulls.
        if (rhs == null || lhs == null) {
            return false;
        }

        // Items are split on "," with no trimming, so "a, b" holds " b" and does not match "b";
        // matching is case-sensitive.
        final String[] value = rhs.split(COMMA_OPERATOR);
        // An empty rhs splits into one empty item, so an empty lhs matches it.
        for (int i = 0; i < value.length; i++) {
            if (lhs.equals(value[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method used to compute NOT IN clause 
     */
    public static boolean notInOperator(final String lhs, final String rhs) {
        // Also true when either argument is null, since inOperator returns false there.
        return !inOperator(lhs, rhs);
    }

    /**
     * Method used to compute == clause
     *  
     */
    public static boolean equalsOperator(final Object lhs, final Object rhs) {
        // Two nulls are equal; one null is unequal.
        if (rhs == null && lhs == null) {
            return true;
        } else if ((rhs == null || lhs == null) || (!rhs.equals(lhs))) {
            return false;
        }

        return true;
    }

    /**
     * Method used to compute != clause
     *  
     */
    public static boolean notEqualsOperator(final Object lhs, final Object rhs) {
        return !equalsOperator(lhs, rhs);
    }

    /**
     * Method used to compute like clause 
     */
    public static boolean likeOperator(String lhs, String rhs) {
        // Null on either side is never a match, which makes notLikeOperator true for nulls.
        if (rhs == null || lhs == null) {
            return false;
        }

        // Both sides are lower-cased and trimmed, so matching ignores case and outer whitespace.
        lhs = lhs.toLowerCase().trim();
        rhs = rhs.toLowerCase().trim();
        final int operatorLength = DOT_STAR_OPERATOR.length();
        // Only a trailing ".*" acts as a wildcard, giving a prefix match; a pattern without it
        // never matches, even if equal to lhs.
        if (rhs.endsWith(DOT_STAR_OPERATOR)) {
            // For rhs "abc.*" the prefix is "abc"; for rhs ".*" the prefix is empty and every lhs
            // matches.
            final String actualValue = rhs.substring(0, rhs.length() - operatorLength);

            if (lhs.startsWith(actualValue)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Method to compute not like clause
     */
    public static boolean notLikeOperator(final String lhs, final String rhs) {
        return !likeOperator(lhs, rhs);
    }

    /**
     * Method to compute the exists clause
     */
    public static boolean existsOperator(final Object obj) {
        return obj != null;
    }

    /**
     * Method to compute not exists clause
     */
    public static boolean notExistsOperator(final Object obj) {
        return !existsOperator(obj);
    }

    /**
     * AND Operator 
     */   
	public static boolean andOperator(boolean value1, boolean value2) {
		return value1 && value2;
	}
	
	/**
	 * OR Operator
	 */
	public static boolean orOperator(boolean value1, boolean value2) {
		return value1 || value2;
	}
	
	/**
	 * NOT Operator 
	 */
	public static boolean notOperator(boolean value) {
		return !value;
	}
	
	
	/**
	 * Evaluates the Boolean expression to True
	 * 
	 * @param value
	 *            the expression to be evaluated.
	 * @return True if the expression evaluates to True otherwise false.
	 */
	public static boolean isTrueOperator(Boolean value) {
		// A null Boolean is treated as false, so isFalseOperator returns true for null.
		return (value != null) ? value.booleanValue() : false;
	}

	/**
	 * Evaluates the Boolean expression to False
	 * 
	 * @param value
	 *            the expression to be evaluated.
	 * @return True if the expression doesn't evaluate to True otherwise false.
	 */
	public static boolean isFalseOperator(Boolean value) {
		return !isTrueOperator(value);
	}
	
	/**
	 * Binary greater than operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return true, if left hand side operand is greater than right hand side
	 *         operand.
	 */
	public static boolean isGreaterThanOperator(Object lhs, Object rhs) {
		if (lhs == null || rhs == null) {
			return false;
		} else if (lhs instanceof Integer && rhs instanceof Integer) {
			return ((Integer) lhs).intValue() > ((Integer) rhs).intValue();
		} else if (lhs instanceof Long && rhs instanceof Long) {
			return ((Long) lhs).longValue() > ((Long) rhs).longValue();
		} else if (lhs instanceof Float && rhs instanceof Float) {
			// Comparisons involving NaN are false under IEEE 754.
			return ((Float) lhs).floatValue() > ((Float) rhs).floatValue();
		} else if (lhs instanceof Double && rhs instanceof Double) {
			return ((Double) lhs).doubleValue() > ((Double) rhs).doubleValue();
		} else if (lhs instanceof Character && rhs instanceof Character) {
			return ((Character) lhs).charValue() > ((Character) rhs).charValue();
		} else if (lhs instanceof Byte && rhs instanceof Byte) {
			return ((Byte) lhs).byteValue() > ((Byte) rhs).byteValue();
		}
		return false;
	}

	/**
	 * Binary less than operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return true, if left hand side operand is less than right hand side
	 *         operand.
	 */
	public static Boolean isLessThanOperator(Object lhs, Object rhs) {
		// Returns a boxed Boolean, unlike the other isXxxOperator methods.
		if (lhs == null || rhs == null) {
			return false;
		} else if (lhs instanceof Integer && rhs instanceof Integer) {
			return ((Integer) lhs).intValue() < ((Integer) rhs).intValue();
		} else if (lhs instanceof Long && rhs instanceof Long) {
			return ((Long) lhs).longValue() < ((Long) rhs).longValue();
		} else if (lhs instanceof Float && rhs instanceof Float) {
			return ((Float) lhs).floatValue() < ((Float) rhs).floatValue();
		} else if (lhs instanceof Double && rhs instanceof Double) {
			return ((Double) lhs).doubleValue() < ((Double) rhs).doubleValue();
		} else if (lhs instanceof Character && rhs instanceof Character) {
			return ((Character) lhs).charValue() < ((Character) rhs).charValue();
		} else if (lhs instanceof Byte && rhs instanceof Byte) {
			return ((Byte) lhs).byteValue() < ((Byte) rhs).byteValue();
		}
		return false;
	}
	
	/**
	 * Binary greater than or equal operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return true, if left hand side operand is greater than or equals to right
	 *         hand side operand.
	 */
	public static boolean isGreaterEqualOperator(Object lhs, Object rhs) {
		if (lhs == null || rhs == null) {
			return false;
		} else if (lhs instanceof Integer && rhs instanceof Integer) {
			return ((Integer) lhs).intValue() >= ((Integer) rhs).intValue();
		} else if (lhs instanceof Long && rhs instanceof Long) {
			return ((Long) lhs).longValue() >= ((Long) rhs).longValue();
		} else if (lhs instanceof Float && rhs instanceof Float) {
			return ((Float) lhs).floatValue() >= ((Float) rhs).floatValue();
		} else if (lhs instanceof Double && rhs instanceof Double) {
			return ((Double) lhs).doubleValue() >= ((Double) rhs).doubleValue();
		} else if (lhs instanceof Character && rhs instanceof Character) {
			return ((Character) lhs).charValue() >= ((Character) rhs).charValue();
		} else if (lhs instanceof Byte && rhs instanceof Byte) {
			return ((Byte) lhs).byteValue() >= ((Byte) rhs).byteValue();
		}
		return false;
	}

	/**
	 * Binary less than or equal operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return true, if left hand side operand is less than or equals to right
	 *         hand side operand.
	 */
	public static boolean isLessEqualOperator(Object lhs, Object rhs) {
		if (lhs == null || rhs == null) {
			return false;
		} else if (lhs instanceof Integer && rhs instanceof Integer) {
			return ((Integer) lhs).intValue() <= ((Integer) rhs).intValue();
		} else if (lhs instanceof Long && rhs instanceof Long) {
			return ((Long) lhs).longValue() <= ((Long) rhs).longValue();
		} else if (lhs instanceof Float && rhs instanceof Float) {
			return ((Float) lhs).floatValue() <= ((Float) rhs).floatValue();
		} else if (lhs instanceof Double && rhs instanceof Double) {
			return ((Double) lhs).doubleValue() <= ((Double) rhs).doubleValue();
		} else if (lhs instanceof Character && rhs instanceof Character) {
			return ((Character) lhs).charValue() <= ((Character) rhs).charValue();
		} else if (lhs instanceof Byte && rhs instanceof Byte) {
			return ((Byte) lhs).byteValue() <= ((Byte) rhs).byteValue();
		}
		return false;
	}

	/**
	 * Binary sum operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of sum of left hand side and right hand side operand.
	 */
	public static Object computeSum(Object lhs, Object rhs) {
		Object result = null;
		// Each arithmetic method returns null when either operand is null or its type pair is not
		// listed; callers must handle a null result.
		if (lhs instanceof String || rhs instanceof String) {
			// A String on either side concatenates and gives a String. A null operand is appended
			// as "null".
			result = String.valueOf(lhs) + rhs;
		} else if (lhs instanceof Integer) {
			if (rhs instanceof Integer) {
				// Mixed operands follow Java binary promotion: int + long gives Long, int + double
				// gives Double, short + short gives Integer.
				result = ((Integer) lhs).intValue() + ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() + ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Integer) lhs).intValue() + ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Integer) lhs).intValue() + ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				// Short operands are widened to int, so 1 + (short) 2 yields Integer 3.
				result = ((Integer) lhs).intValue() + ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() + ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() + ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Long) lhs).longValue() + ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Long) lhs).longValue() + ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() + ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Double) {
			if (rhs instanceof Integer) {
				result = ((Double) lhs).doubleValue() + ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Double) lhs).doubleValue() + ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Double) lhs).doubleValue() + ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Double) lhs).doubleValue() + ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Double) lhs).doubleValue() + ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Float) {
			if (rhs instanceof Integer) {
				result = ((Float) lhs).floatValue() + ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Float) lhs).floatValue() + ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Float) lhs).floatValue() + ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Float) lhs).floatValue() + ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Float) lhs).floatValue() + ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() + ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() + ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Short) lhs).shortValue() + ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Short) lhs).shortValue() + ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				// Two shorts add as ints, so the result is an Integer and cannot overflow the
				// short range.
				result = ((Short) lhs).shortValue() + ((Short) rhs).shortValue();
			}
		}
		return result;
	}

	/**
	 * Binary subtraction operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of subtraction of left hand side and right hand side
	 *         operand.
	 */
	public static Object computeDiff(Object lhs, Object rhs) {
		Object result = null;
		// Unlike computeSum, a String operand is not treated specially here and yields null.
		if (lhs instanceof Integer) {
			if (rhs instanceof Integer) {
				result = ((Integer) lhs).intValue() - ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() - ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Integer) lhs).intValue() - ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Integer) lhs).intValue() - ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Integer) lhs).intValue() - ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() - ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() - ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Long) lhs).longValue() - ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Long) lhs).longValue() - ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() - ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Double) {
			if (rhs instanceof Integer) {
				result = ((Double) lhs).doubleValue() - ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Double) lhs).doubleValue() - ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Double) lhs).doubleValue() - ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Double) lhs).doubleValue() - ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Double) lhs).doubleValue() - ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Float) {
			if (rhs instanceof Integer) {
				result = ((Float) lhs).floatValue() - ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Float) lhs).floatValue() - ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Float) lhs).floatValue() - ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Float) lhs).floatValue() - ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Float) lhs).floatValue() - ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() - ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() - ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Short) lhs).shortValue() - ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Short) lhs).shortValue() - ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Short) lhs).shortValue() - ((Short) rhs).shortValue();
			}
		}

		return result;
	}

	/**
	 * Binary product operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of product of left hand side and right hand side
	 *         operand.
	 */
	public static Object computeProduct(Object lhs, Object rhs) {
		Object result = null;
		if (lhs instanceof Integer) {
			if (rhs instanceof Integer) {
				// Integer and long products wrap on overflow without error.
				result = ((Integer) lhs).intValue() * ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() * ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Integer) lhs).intValue() * ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Integer) lhs).intValue() * ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Integer) lhs).intValue() * ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() * ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() * ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Long) lhs).longValue() * ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Long) lhs).longValue() * ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() * ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Double) {
			if (rhs instanceof Integer) {
				result = ((Double) lhs).doubleValue() * ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Double) lhs).doubleValue() * ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Double) lhs).doubleValue() * ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Double) lhs).doubleValue() * ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Double) lhs).doubleValue() * ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Float) {
			if (rhs instanceof Integer) {
				result = ((Float) lhs).floatValue() * ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Float) lhs).floatValue() * ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Float) lhs).floatValue() * ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Float) lhs).floatValue() * ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Float) lhs).floatValue() * ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() * ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() * ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Short) lhs).shortValue() * ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Short) lhs).shortValue() * ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Short) lhs).shortValue() * ((Short) rhs).shortValue();
			}
		}
		return result;
	}

	/**
	 * Binary divide operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of division of left hand side and right hand side
	 *         operand.
	 */
	public static Object computeDivide(Object lhs, Object rhs) {
		Object result = null;
		if (lhs instanceof Integer) {
			if (rhs instanceof Integer) {
				// Integral division truncates toward zero (7 / 2 is 3) and throws
				// ArithmeticException when the divisor is an integral zero.
				result = ((Integer) lhs).intValue() / ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() / ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				// With a floating-point divisor, zero gives Infinity or NaN instead of an
				// exception.
				result = ((Integer) lhs).intValue() / ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Integer) lhs).intValue() / ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Integer) lhs).intValue() / ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() / ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() / ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Long) lhs).longValue() / ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Long) lhs).longValue() / ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() / ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Double) {
			if (rhs instanceof Integer) {
				result = ((Double) lhs).doubleValue() / ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Double) lhs).doubleValue() / ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Double) lhs).doubleValue() / ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Double) lhs).doubleValue() / ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Double) lhs).doubleValue() / ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Float) {
			if (rhs instanceof Integer) {
				result = ((Float) lhs).floatValue() / ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Float) lhs).floatValue() / ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Float) lhs).floatValue() / ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Float) lhs).floatValue() / ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Float) lhs).floatValue() / ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() / ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() / ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Short) lhs).shortValue() / ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Short) lhs).shortValue() / ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Short) lhs).shortValue() / ((Short) rhs).shortValue();
			}
		}
		return result;
	}

	/**
	 * Binary mod operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of mod of left hand side and right hand side operand.
	 */
	public static Object computeReminder(Object lhs, Object rhs) {
		Object result = null;
		if (lhs instanceof Integer) {
			if (rhs instanceof Integer) {
				// The integral remainder takes the sign of the dividend (-7 % 3 is -1) and throws
				// ArithmeticException for an integral zero divisor.
				result = ((Integer) lhs).intValue() % ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() % ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				// A floating-point remainder by zero yields NaN instead of throwing.
				result = ((Integer) lhs).intValue() % ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Integer) lhs).intValue() % ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Integer) lhs).intValue() % ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() % ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() % ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Long) lhs).longValue() % ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Long) lhs).longValue() % ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() % ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Double) {
			if (rhs instanceof Integer) {
				result = ((Double) lhs).doubleValue() % ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Double) lhs).doubleValue() % ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Double) lhs).doubleValue() % ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Double) lhs).doubleValue() % ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Double) lhs).doubleValue() % ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Float) {
			if (rhs instanceof Integer) {
				result = ((Float) lhs).floatValue() % ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Float) lhs).floatValue() % ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Float) lhs).floatValue() % ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Float) lhs).floatValue() % ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Float) lhs).floatValue() % ((Short) rhs).shortValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() % ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() % ((Long) rhs).longValue();
			} else if (rhs instanceof Double) {
				result = ((Short) lhs).shortValue() % ((Double) rhs).doubleValue();
			} else if (rhs instanceof Float) {
				result = ((Short) lhs).shortValue() % ((Float) rhs).floatValue();
			} else if (rhs instanceof Short) {
				result = ((Short) lhs).shortValue() % ((Short) rhs).shortValue();
			}
		}
		return result;
	}

	/**
	 * Binary bitwise and operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of bitwise and of left hand side and right hand side
	 *         operand.
	 */
	public static Object computeBitwiseAnd(Object lhs, Object rhs) {

		Object result = null;
		// Bitwise methods accept only Byte, Short, Character, Integer and Long; any other type or
		// a null operand leaves result null and raises the IllegalArgumentException below.
		if (lhs instanceof Byte) {
			if (rhs instanceof Byte) {
				// Byte, short and char operands are promoted to int, so a Byte & Byte result is
				// boxed as an Integer.
				result = ((Byte) lhs).byteValue() & ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Byte) lhs).byteValue() & ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				// When either side is long the result is a Long.
				result = ((Byte) lhs).byteValue() & ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Byte) lhs).byteValue() & ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Byte) lhs).byteValue() & ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Integer) {
			if (rhs instanceof Byte) {
				result = ((Integer) lhs).intValue() & ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Integer) lhs).intValue() & ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() & ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Integer) lhs).intValue() & ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Integer) lhs).intValue() & ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Byte) {
				result = ((Long) lhs).longValue() & ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() & ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() & ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() & ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Long) lhs).longValue() & ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Byte) {
				result = ((Short) lhs).shortValue() & ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() & ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() & ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Short) lhs).shortValue() & ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Short) lhs).shortValue() & ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Character) {
			if (rhs instanceof Byte) {
				result = ((Character) lhs).charValue() & ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Character) lhs).charValue() & ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Character) lhs).charValue() & ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Character) lhs).charValue() & ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Character) lhs).charValue() & ((Character) rhs).charValue();
			}
		}
		if (result == null) {
			throw new IllegalArgumentException("Invalid operator or type :");
		}
		return result;
	}

	/**
	 * Binary bitwise or operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of bitwise or of left hand side and right hand side
	 *         operand.
	 */
	public static Object computeBitwiseOr(Object lhs, Object rhs) {
		Object result = null;
		if (lhs instanceof Byte) {
			if (rhs instanceof Byte) {
				result = ((Byte) lhs).byteValue() | ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Byte) lhs).byteValue() | ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Byte) lhs).byteValue() | ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Byte) lhs).byteValue() | ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Byte) lhs).byteValue() | ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Integer) {
			if (rhs instanceof Byte) {
				result = ((Integer) lhs).intValue() | ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Integer) lhs).intValue() | ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() | ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Integer) lhs).intValue() | ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Integer) lhs).intValue() | ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Byte) {
				result = ((Long) lhs).longValue() | ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() | ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() | ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() | ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Long) lhs).longValue() | ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Byte) {
				result = ((Short) lhs).shortValue() | ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() | ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() | ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Short) lhs).shortValue() | ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Short) lhs).shortValue() | ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Character) {
			if (rhs instanceof Byte) {
				result = ((Character) lhs).charValue() | ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Character) lhs).charValue() | ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Character) lhs).charValue() | ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Character) lhs).charValue() | ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Character) lhs).charValue() | ((Character) rhs).charValue();
			}
		}
		if (result == null) {
			throw new IllegalArgumentException("Invalid operator or type :");
		}
		return result;
	}

	/**
	 * Binary bitwise X-OR operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of bitwise x-or of left hand side and right hand side
	 *         operand.
	 */
	public static Object computeBitwiseXor(Object lhs, Object rhs) {

		Object result = null;
		if (lhs instanceof Byte) {
			if (rhs instanceof Byte) {
				result = ((Byte) lhs).byteValue() ^ ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Byte) lhs).byteValue() ^ ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Byte) lhs).byteValue() ^ ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Byte) lhs).byteValue() ^ ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Byte) lhs).byteValue() ^ ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Integer) {
			if (rhs instanceof Byte) {
				result = ((Integer) lhs).intValue() ^ ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Integer) lhs).intValue() ^ ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() ^ ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Integer) lhs).intValue() ^ ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Integer) lhs).intValue() ^ ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Byte) {
				result = ((Long) lhs).longValue() ^ ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() ^ ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() ^ ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() ^ ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Long) lhs).longValue() ^ ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Byte) {
				result = ((Short) lhs).shortValue() ^ ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() ^ ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() ^ ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Short) lhs).shortValue() ^ ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Short) lhs).shortValue() ^ ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Character) {
			if (rhs instanceof Byte) {
				result = ((Character) lhs).charValue() ^ ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Character) lhs).charValue() ^ ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Character) lhs).charValue() ^ ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Character) lhs).charValue() ^ ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Character) lhs).charValue() ^ ((Character) rhs).charValue();
			}
		}
		if (result == null) {
			throw new IllegalArgumentException("Invalid operator or type :");
		}
		return result;
	}

	/**
	 * Binary bitwise left shift operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of bitwise left shift of left hand side and right hand
	 *         side operand.
	 */
	public static Object computeLeftShift(Object lhs, Object rhs) {

		Object result = null;
		if (lhs instanceof Byte) {
			if (rhs instanceof Byte) {
				// The shift distance is masked: only its low 5 bits are used for an int left side
				// and the low 6 for a long, so 1 << 33 is 2.
				result = ((Byte) lhs).byteValue() << ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Byte) lhs).byteValue() << ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				// A long shift distance does not widen the left side; the result type follows the
				// promoted left operand only, so this yields an Integer.
				result = ((Byte) lhs).byteValue() << ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Byte) lhs).byteValue() << ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Byte) lhs).byteValue() << ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Integer) {
			if (rhs instanceof Byte) {
				result = ((Integer) lhs).intValue() << ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Integer) lhs).intValue() << ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() << ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Integer) lhs).intValue() << ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Integer) lhs).intValue() << ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Byte) {
				result = ((Long) lhs).longValue() << ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() << ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() << ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() << ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Long) lhs).longValue() << ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Byte) {
				result = ((Short) lhs).shortValue() << ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() << ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() << ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Short) lhs).shortValue() << ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Short) lhs).shortValue() << ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Character) {
			if (rhs instanceof Byte) {
				result = ((Character) lhs).charValue() << ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Character) lhs).charValue() << ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Character) lhs).charValue() << ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Character) lhs).charValue() << ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Character) lhs).charValue() << ((Character) rhs).charValue();
			}
		}
		if (result == null) {
			throw new IllegalArgumentException("Invalid operator or type :");
		}
		return result;
	}

	/**
	 * Binary bitwise right shift operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of bitwise right shift of left hand side and right hand
	 *         side operand.
	 */
	public static Object computeRightShift(Object lhs, Object rhs) {

		Object result = null;
		if (lhs instanceof Byte) {
			if (rhs instanceof Byte) {
				// Signed shift keeps the sign bit, so -8 >> 1 is -4.
				result = ((Byte) lhs).byteValue() >> ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Byte) lhs).byteValue() >> ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Byte) lhs).byteValue() >> ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Byte) lhs).byteValue() >> ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Byte) lhs).byteValue() >> ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Integer) {
			if (rhs instanceof Byte) {
				result = ((Integer) lhs).intValue() >> ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Integer) lhs).intValue() >> ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() >> ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Integer) lhs).intValue() >> ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Integer) lhs).intValue() >> ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Byte) {
				result = ((Long) lhs).longValue() >> ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() >> ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() >> ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() >> ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Long) lhs).longValue() >> ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Byte) {
				result = ((Short) lhs).shortValue() >> ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() >> ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() >> ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Short) lhs).shortValue() >> ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Short) lhs).shortValue() >> ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Character) {
			if (rhs instanceof Byte) {
				result = ((Character) lhs).charValue() >> ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Character) lhs).charValue() >> ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Character) lhs).charValue() >> ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Character) lhs).charValue() >> ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Character) lhs).charValue() >> ((Character) rhs).charValue();
			}
		}
		if (result == null) {
			throw new IllegalArgumentException("Invalid operator or type :");
		}
		return result;
	}

	/**
	 * Binary bitwise unsigned right shift operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of bitwise unsigned right shift of left hand side and
	 *         right hand side operand.
	 */
	public static Object computeARightShift(Object lhs, Object rhs) {
		Object result = null;
		if (lhs instanceof Byte) {
			if (rhs instanceof Byte) {
				// The byte is sign-extended to int before the unsigned shift, so (byte) -1 >>> 4
				// is 268435455, not 15.
				result = ((Byte) lhs).byteValue() >>> ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Byte) lhs).byteValue() >>> ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Byte) lhs).byteValue() >>> ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Byte) lhs).byteValue() >>> ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Byte) lhs).byteValue() >>> ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Integer) {
			if (rhs instanceof Byte) {
				result = ((Integer) lhs).intValue() >>> ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Integer) lhs).intValue() >>> ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Integer) lhs).intValue() >>> ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Integer) lhs).intValue() >>> ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Integer) lhs).intValue() >>> ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Long) {
			if (rhs instanceof Byte) {
				result = ((Long) lhs).longValue() >>> ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Long) lhs).longValue() >>> ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Long) lhs).longValue() >>> ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Long) lhs).longValue() >>> ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Long) lhs).longValue() >>> ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Short) {
			if (rhs instanceof Byte) {
				result = ((Short) lhs).shortValue() >>> ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Short) lhs).shortValue() >>> ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Short) lhs).shortValue() >>> ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Short) lhs).shortValue() >>> ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Short) lhs).shortValue() >>> ((Character) rhs).charValue();
			}
		} else if (lhs instanceof Character) {
			if (rhs instanceof Byte) {
				result = ((Character) lhs).charValue() >>> ((Byte) rhs).byteValue();
			} else if (rhs instanceof Integer) {
				result = ((Character) lhs).charValue() >>> ((Integer) rhs).intValue();
			} else if (rhs instanceof Long) {
				result = ((Character) lhs).charValue() >>> ((Long) rhs).longValue();
			} else if (rhs instanceof Short) {
				result = ((Character) lhs).charValue() >>> ((Short) rhs).shortValue();
			} else if (rhs instanceof Character) {
				result = ((Character) lhs).charValue() >>> ((Character) rhs).charValue();
			}
		}
		if (result == null) {
			throw new IllegalArgumentException("Invalid operator or type :");
		}
		return result;
	}

	/**
	 * Boolean not operator.
	 * 
	 * @param obj
	 *            the operand.
	 * @return the boolean negation of the operand.
	 */
	public static Boolean computeBooleanNot(Object obj) {
		// The operand must be a Boolean; a null throws NullPointerException and any other type
		// throws ClassCastException.
		return Boolean.valueOf(!(((Boolean) obj).booleanValue()));
	}

	/**
	 * Postfix ++ operator.
	 * 
	 * @param obj
	 *            the operand.
	 * @return the operand value before incrementing.
	 */
	public static Object computeUnaryIntPlusPlus(Object obj) {
		if (obj instanceof Integer) {
			int previous = ((Integer) obj).intValue();
			// Post-increment returns the value read before the local is bumped, so the result
			// equals the input; the increment on the local is discarded.
			return previous++;
		} else if (obj instanceof Short) {
			short previous = ((Short) obj).shortValue();
			return previous++;
		} else if (obj instanceof Byte) {
			byte previous = ((Byte) obj).byteValue();
			return previous++;
		} else if (obj instanceof Character) {
			char previous = ((Character) obj).charValue();
			return previous++;
		} else {
			// A null operand reaches this branch and obj.getClass() throws NullPointerException
			// rather than IllegalArgumentException.
			throw new IllegalArgumentException("Invalid type for ++ : " + obj.getClass());
		}
	}

	/**
	 * Prefix ++ operator.
	 * 
	 * @param obj
	 *            the operand.
	 * @return the incremented operand.
	 */
	public static Object computeUnaryPlusPlusInt(Object obj) {
		if (obj instanceof Integer) {
			int previous = ((Integer) obj).intValue();
			// Integer overflow wraps silently, so Integer.MAX_VALUE becomes Integer.MIN_VALUE.
			previous++;
			return previous;
		} else if (obj instanceof Short) {
			short previous = ((Short) obj).shortValue();
			// The cast back to short wraps, so Short.MAX_VALUE (32767) becomes -32768 instead of
			// widening to an int.
			previous = (short) (previous + 1);
			return previous;
		} else if (obj instanceof Byte) {
			byte previous = ((Byte) obj).byteValue();
			// The cast back to byte wraps, so 127 becomes -128 and the boxed result stays a Byte.
			previous = (byte) (previous + 1);
			return previous;
		} else if (obj instanceof Character) {
			char previous = ((Character) obj).charValue();
			previous = (char) (previous + 1);
			return previous;
		} else {
			throw new IllegalArgumentException("Invalid type for ++ : " + obj.getClass());
		}
	}

	/**
	 * Postfix -- operator.
	 * 
	 * @param obj
	 *            the operand.
	 * @return the operand value before decrementing.
	 */
	public static Object computeUnaryIntMinusMinus(Object obj) {
		if (obj instanceof Integer) {
			int previous = ((Integer) obj).intValue();
			// Post-decrement returns the original value, so the result equals the input.
			return previous--;
		} else if (obj instanceof Short) {
			short previous = ((Short) obj).shortValue();
			return previous--;
		} else if (obj instanceof Byte) {
			byte previous = ((Byte) obj).byteValue();
			return previous--;
		} else if (obj instanceof Character) {
			char previous = ((Character) obj).charValue();
			return previous--;
		} else {
			throw new IllegalArgumentException("Invalid type for ++ : " + obj.getClass());
		}
	}

	/**
	 * Prefix -- operator.
	 * 
	 * @param obj
	 *            the operand.
	 * @return the decremented operand.
	 */
	public static Object computeUnaryMinusMinusInt(Object obj) {
		if (obj instanceof Integer) {
			int previous = ((Integer) obj).intValue();
			previous--;
			return previous;
		} else if (obj instanceof Short) {
			short previous = ((Short) obj).shortValue();
			// The cast back to short wraps, so -32768 becomes 32767 instead of widening to an int.
			previous = (short) (previous - 1);
			return previous;
		} else if (obj instanceof Byte) {
			byte previous = ((Byte) obj).byteValue();
			// The cast back to byte wraps, so -128 becomes 127.
			previous = (byte) (previous - 1);
			return previous;
		} else if (obj instanceof Character) {
			char previous = ((Character) obj).charValue();
			previous = (char) (previous - 1);
			return previous;
		} else {
			throw new IllegalArgumentException("Invalid type for -- : " + obj.getClass());
		}
	}

	/**
	 * Unary positive operator.
	 * 
	 * @param obj
	 *            the operand.
	 * @return the operand.
	 */
	public static Object computeUnaryPlus(Object obj) {
		return obj;
	}

	/**
	 * Unary minus operator.
	 * 
	 * @param obj
	 *            the operand.
	 * @return the operand with changed sign.
	 */
	public static Object computeUnaryMinus(Object obj) {
		if (obj instanceof Integer) {
			// Negating Integer.MIN_VALUE wraps back to Integer.MIN_VALUE.
			return ((-((Integer) obj).intValue()));
		}
		if (obj instanceof Long) {
			return ((-((Long) obj).longValue()));
		}
		if (obj instanceof Float) {
			return ((-((Float) obj).floatValue()));
		}
		if (obj instanceof Double) {
			return ((-((Double) obj).doubleValue()));
		}
		if (obj instanceof Short) {
			// Unary minus promotes short, byte and char to int, so the result is boxed as an
			// Integer, not the operand's own type.
			return ((-((Short) obj).shortValue()));
		}
		if (obj instanceof Byte) {
			return ((-((Byte) obj).byteValue()));
		}
		if (obj instanceof Character) {
			return ((-((Character) obj).charValue()));
		}

		// A null operand throws NullPointerException here from obj.getClass().
		throw new IllegalArgumentException("Invalid type for bitwise not :" + obj.getClass());
	}

	/**
	 * Unary bitwise not operator.
	 * 
	 * @param obj
	 *            the operand
	 * @return the bitwise not of the operand.
	 */
	public static Object computeUnaryBitwiseNot(Object obj) {
		if (obj instanceof Byte) {
			// The complement of a byte or short is computed as an int and boxed as an Integer; for
			// example ~(byte) 5 yields Integer -6.
			return ~((Byte) obj).byteValue();
		}
		if (obj instanceof Integer) {
			return ~((Integer) obj).intValue();
		}
		if (obj instanceof Long) {
			return ~((Long) obj).longValue();
		}
		if (obj instanceof Short) {
			return ~((Short) obj).shortValue();
		}
		// Float, Double, Character and null are not handled; null throws NullPointerException from
		// obj.getClass().
		throw new IllegalArgumentException("Invalid type for bitwise not :" + obj.getClass());
	}

	/**
	 * Binary boolean and operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of boolean and of left hand side and right hand side
	 *         operand.
	 */
	public static Boolean computeBooleanAnd(Object lhs, Object rhs) {
		// Both operands are unboxed as Boolean; rhs is not evaluated when lhs is false, so a bad
		// rhs type goes unnoticed in that case.
		return Boolean.valueOf(((Boolean) lhs).booleanValue() && ((Boolean) rhs).booleanValue());
	}

	/**
	 * Binary boolean or operator.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return the result of boolean or of left hand side and right hand side
	 *         operand.
	 */
	public static Boolean computeBooleanOr(Object lhs, Object rhs) {
		// rhs is not unboxed when lhs is true.
		return Boolean.valueOf(((Boolean) lhs).booleanValue() || ((Boolean) rhs).booleanValue());
	}

	/**
	 * Binary equality checker.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return true, if left hand side and right hand side are equal.
	 */
	public static Boolean computeEqualEqual(Object lhs, Object rhs) {
		if (lhs == null && rhs == null) {
			return true;
		} else if (lhs != null && lhs.equals(rhs)) {
			return true;
		}
		return false;
	}

	/**
	 * Binary not equality checker.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return true, if left hand side and right hand side are unequal.
	 */
	public static Boolean computeNotEqual(Object lhs, Object rhs) {
		return !computeEqualEqual(lhs, rhs);
	}

	/**
	 * Binary less than checker.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return true, if left hand side operand is less than right hand side
	 *         operand.
	 */
	public static Boolean computeLess(Object lhs, Object rhs) {
		// Stays false when either operand is not Comparable, so non-comparable values never
		// compare as less.
		Boolean result = false;
		if (lhs == null || rhs == null) {
			result = Boolean.valueOf(false);
		} else if (lhs instanceof Comparable && rhs instanceof Comparable) {
			// Raw compareTo may throw ClassCastException when the two Comparables are of different
			// types, such as Integer and Long.
			result = Boolean.valueOf(((Comparable) lhs).compareTo((Comparable) rhs) < 0 ? true : false);
		}
		return result;
	}

	/**
	 * Binary less than or equal checker.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return true, if left hand side operand is less than or equals to right
	 *         hand side operand.
	 */
	public static Boolean computeLessEqual(Object lhs, Object rhs) {
		// Same rule as computeLess: null or non-comparable operands give false.
		Boolean result = false;
		if (lhs == null || rhs == null) {
			result = Boolean.valueOf(false);
		} else if (lhs instanceof Comparable && rhs instanceof Comparable) {
			result = Boolean.valueOf(((Comparable) lhs).compareTo((Comparable) rhs) <= 0 ? true : false);
		}
		return result;
	}

	/**
	 * Binary greater than checker.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return true, if left hand side operand is greater than right hand side
	 *         operand.
	 */
	public static Boolean computeGreater(Object lhs, Object rhs) {
		// Null or non-comparable operands give false, so computeGreater is not the negation of
		// computeLessEqual.
		Boolean result = false;
		if (lhs == null || rhs == null) {
			result = Boolean.valueOf(false);
		} else if (lhs instanceof Comparable && rhs instanceof Comparable) {
			result = Boolean.valueOf(((Comparable) lhs).compareTo((Comparable) rhs) > 0 ? true : false);
		}
		return result;
	}

	/**
	 * Binary greater than or equal checker.
	 * 
	 * @param lhs
	 *            the left hand side operand.
	 * @param rhs
	 *            the right hand side operand.
	 * @return true, if left hand side operand is greater than or equals to right
	 *         hand side operand.
	 */
	public static Boolean computeGreaterEqual(Object lhs, Object rhs) {
		// Null or non-comparable operands give false.
		Boolean result = false;
		if (lhs == null || rhs == null) {
			result = Boolean.valueOf(false);
		} else if (lhs instanceof Comparable && rhs instanceof Comparable) {
			result = Boolean.valueOf(((Comparable) lhs).compareTo((Comparable) rhs) >= 0 ? true : false);
		}
		return result;
	}

	/**
	 * The valueOf overloads only box or pass through their argument; the boxed overloads return
	 * the same reference, including null.
	 */
	public static Integer valueOf(int i) {
		return i;
	}

	public static Integer valueOf(Integer i) {
		return i;
	}

	public static Long valueOf(long l) {
		return l;
	}

	public static Long valueOf(Long l) {
		return l;
	}

	public static Double valueOf(double d) {
		return d;
	}

	public static Double valueOf(Double d) {
		return d;
	}

	public static Float valueOf(float f) {
		return f;
	}

	public static Float valueOf(Float f) {
		return f;
	}

	public static Short valueOf(short s) {
		return s;
	}

	public static Short valueOf(Short s) {
		return s;
	}

	public static Byte valueOf(byte b) {
		return b;
	}

	public static Byte valueOf(Byte b) {
		return b;
	}

	public static Character valueOf(char c) {
		return c;
	}

	public static Character valueOf(Character c) {
		return c;
	}

	/**
	 * Stands in for a user-written wrapper valueOf call in the Java evaluator: a String is parsed
	 * with the wrapper's own valueOf(String); any other value, and any value for Character, which
	 * has no valueOf(String), is returned unchanged.
	 */
	public static Object wrapperValueOf(Class<?> wrapper, Object value) {
		if (!(value instanceof String)) {
			return value;
		}
		String s = (String) value;
		if (wrapper == Boolean.class) {
			return Boolean.valueOf(s);
		} else if (wrapper == Integer.class) {
			return Integer.valueOf(s);
		} else if (wrapper == Long.class) {
			return Long.valueOf(s);
		} else if (wrapper == Double.class) {
			return Double.valueOf(s);
		} else if (wrapper == Float.class) {
			return Float.valueOf(s);
		} else if (wrapper == Short.class) {
			return Short.valueOf(s);
		} else if (wrapper == Byte.class) {
			return Byte.valueOf(s);
		}
		return value;
	}

	// Always returns null.
	public static Object testPrimitiveCast(int i) {
		return null;
	}
}
