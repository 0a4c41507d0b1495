/*
 * Plain data holder with a public base URL string, one string-to-string map and three maps from
 * string keys to string lists.
 */
package com.belroto.core.models;

import java.util.ArrayList;
import java.util.HashMap;

public class Events {
    public String baseUrl;
    public HashMap<String, String> g = new HashMap<>();
    public HashMap<String, ArrayList<String>> r = new HashMap<>();
    public HashMap<String, ArrayList<String>> o = new HashMap<>();
    public HashMap<String, ArrayList<String>> u = new HashMap<>();
}
