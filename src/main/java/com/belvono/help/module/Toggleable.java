/*
 * Single-method contract for objects that report an on or off state.
 */
package com.belvono.help.module;

public interface Toggleable {
    boolean isOn();
}
