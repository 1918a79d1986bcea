/*
 * Empty public class with no members; its annotation only silences unused warnings.
 */
package com.sysato;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
