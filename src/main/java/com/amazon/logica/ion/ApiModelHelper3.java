/*
 * Declares an empty final class with no fields or methods.
 */
package com.amazon.logica.ion;

public final class ApiModelHelper3 {

}
