/*
 * An empty model type that declares no fields or methods of its own.
 */
package com.belroto.partnertaylankayaofficial.models;

public class LeaderboardHeader {
}
