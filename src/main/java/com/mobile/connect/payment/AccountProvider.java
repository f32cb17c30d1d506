/*
 * Declares no members; AccountBuilder is the class here that implements it.
 */
package com.mobile.connect.payment;

public interface AccountProvider {
}
