/*
 * Declares SetInterestedIn as an empty class with no fields or methods.
 */
package com.brilalio.desicrush;

public class SetInterestedIn{
}
