/*
 * A SAX handler that holds a Preroll built from the given client, storage and cookies and keeps
 * the text of the current element in tempVal. endElement does nothing, so getPreroll returns that
 * Preroll without any parsed values.
 */
package com.belroto.core.adlib.parser;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;

import java.util.HashMap;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXXMLHandler extends DefaultHandler {

    private Preroll preroll;
    private String tempVal;

    OkHttpClient okHttpClient;
    HashMap<String, HashMap<String, Cookie>> cookies;

    public SAXXMLHandler(OkHttpClient okHttpClient, LocalStorage localStorage, HashMap<String, HashMap<String, Cookie>> cookies){
        this.okHttpClient = okHttpClient;
        this.cookies = cookies;
        preroll = new Preroll(okHttpClient, localStorage, cookies);
    }

    public Preroll getPreroll(){
        return preroll;
    }

    //Event Handlers
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        //reset
        tempVal = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one element's text across several calls, and each call replaces tempVal,
        // so only the last chunk is kept.
        tempVal = new String(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    }
}
