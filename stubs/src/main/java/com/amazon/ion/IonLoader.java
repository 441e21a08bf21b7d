/*
 * Stand-in for the Ion data library (com.amazon.ion): loads Ion text into a datagram.
 */
package com.amazon.ion;

import java.io.File;
import java.io.IOException;

public interface IonLoader {
    IonDatagram load(File file) throws IOException;

    IonDatagram load(String ionText);
}
