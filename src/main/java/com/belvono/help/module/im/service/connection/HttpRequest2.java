/*
 * Holds an HTTP request as two strings, the header block and the body, each set on its own.
 */
package com.belvono.help.module.im.service.connection;

/**
 * http请求的消息头和消息体
 */
public class HttpRequest2  {


   private String header;
   private String body;

   public void setHeader(String header) {
      this.header = header;
   }

   public void setBody(String body) {
      this.body = body;
   }



}
