/*
 * Empty class with no fields or methods, usable only as a distinct marker type.
 */
package com.lorvotia.model;

public class MultipleUsernoBean {

}
