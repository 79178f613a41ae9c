package com.gallania.calc.permission;

/**
 * This interface define the API to implement when you want to run specific code after specific
 * permission(s) are granted.<br>
 */
public interface GrantedHandler {

    void execute();

}
