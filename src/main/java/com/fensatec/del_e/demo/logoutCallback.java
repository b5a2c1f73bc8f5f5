/*
 * Callback interface with one method that passes back a single boolean answer.
 */
package com.fensatec.del_e.demo;

public interface logoutCallback {
    void buttonResponce(boolean isTrue);
}
