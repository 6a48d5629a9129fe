package com.cyterix.android.item;

/**
 * Only used as a list element type (Compose, Read); nothing reads or writes its members.
 */
public class ContactList {
}
