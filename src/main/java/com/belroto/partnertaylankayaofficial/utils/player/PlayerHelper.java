/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.belroto.partnertaylankayaofficial.utils.player;

public class PlayerHelper {
}
