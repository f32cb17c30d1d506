/*
 * Declares no members, so it carries no values or state.
 */
package com.mobile.connect.checkout;

public final class CheckoutConstants
{
}
