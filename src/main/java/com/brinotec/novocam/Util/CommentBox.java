/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.brinotec.novocam.Util;

public class CommentBox {
}
