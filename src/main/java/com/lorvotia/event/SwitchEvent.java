/*
 * Empty class with no fields or methods, usable only as a distinct marker type.
 */
package com.lorvotia.event;

public class SwitchEvent {

}
