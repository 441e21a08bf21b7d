/*
 * Stand-in for the shared image cache service client (com.amazon.sics): identifies one image file:
 * its name and the name it is downloaded to.
 */
package com.amazon.sics;

public interface IFileIdentifier {
    String getFilename();

    String getDlFilename();
}
