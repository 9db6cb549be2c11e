/*
 * Empty class with no fields or behavior.
 */
package com.gs.loginlibrary.eventobject;

public class LoginEvent {
}
