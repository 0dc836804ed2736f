package com.ralsadex.familycloud;

/**
 * Declared as a field of MainActivity but never created or used in this version: there is no
 * right-hand panel, so the class has no members.
 */
public class RightPanel {
}
