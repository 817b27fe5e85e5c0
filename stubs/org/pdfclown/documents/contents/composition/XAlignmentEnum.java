/*
 * Stand-in for PDF Clown's XAlignmentEnum (PDF Clown is not served by Maven Central).
 * Horizontal alignment of a text in its box.
 */
package org.pdfclown.documents.contents.composition;

public enum XAlignmentEnum {
    Left,
    Center,
    Right
}
