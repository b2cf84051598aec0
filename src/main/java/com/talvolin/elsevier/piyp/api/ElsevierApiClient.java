/*
 * Fetches events and abstracts from a remote HTTP API whose response bodies are Base64 text
 * wrapping an RC4-encrypted payload, and turns the decrypted JSON into model objects with Gson.
 * Each public getter appends a path to ProfileConstants.REMOTE_API_URL, picks a Gson target type
 * and hands both to the typed doRemoteCall. That call issues a GET, layers Base64 decoding and RC4
 * decryption over the body, and parses the result. I/O failures come back to the getters, which
 * rethrow them as ApiException, while Gson errors become ApiException inside the call. When
 * DEBUG_COMMUNICATION is set, the raw and decrypted bodies are also buffered and written to temp
 * files before parsing.
 */
package com.talvolin.elsevier.piyp.api;

import android.util.Base64;
import android.util.Base64InputStream;

import com.talvolin.android.encryption.RC4InputStream;
import com.talvolin.android.io.IOUtils;
import com.talvolin.commons.api.ApiException;
import com.talvolin.elsevier.piyp.Constants;
import com.talvolin.elsevier.piyp.ProfileConstants;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.model.pojo.Event;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ElsevierApiClient {

  /**
   * Created lazily by single(); because the constructor is private, single() is the only way to
   * get a client.
   */
  private static ElsevierApiClient instance;

  public static ElsevierApiClient single() {
    if (instance == null) instance = new ElsevierApiClient();

    return instance;
  }

  /**
   * Shared by every typed call and configured once with Constants.API_DATE_FORMAT, so date fields
   * in responses parse with that pattern.
   */
  private Gson gson;

  private ElsevierApiClient() {
    this.gson =
        new GsonBuilder().setDateFormat(Constants.API_DATE_FORMAT).create();
  }

  public List<Event> getAllEvents() throws ApiException {
    try {
      // The anonymous TypeToken subclass captures the generic List<Event>, which a class literal
      // cannot express, so Gson builds Event elements instead of plain maps.
      Type collectionType = new TypeToken<List<Event>>() {
      }.getType();
      return doRemoteCall("events", collectionType);
    } catch (IOException e) {
      throw new ApiException("Failed to get events", e);
    }

  }

  public Event getEvent(long eventId) throws ApiException {
    try {
      // The id is appended after "events/", so id 42 requests REMOTE_API_URL + "events/42".
      return doRemoteCall("events/" + eventId, Event.class);
    } catch (IOException e) {
      throw new ApiException("Failed to get abstracts", e);
    }
  }

  public List<Abstract> getAllAbstracts() throws ApiException {
    try {
      Type collectionType = new TypeToken<List<Abstract>>() {
      }.getType();
      return doRemoteCall("abstracts", collectionType);
    } catch (IOException e) {
      throw new ApiException("Failed to get abstracts", e);
    }
  }

  public Abstract getAbstract(long abstractId) throws ApiException {
    try {
      return doRemoteCall("abstracts/" + abstractId, Abstract.class);
    } catch (IOException e) {
      throw new ApiException("Failed to get abstract " + abstractId, e);
    }
  }

  /**
   * Only formats a URL and makes no request; for example, id 7 gives REMOTE_API_URL followed by
   * "/abstracts/7/thumb/".
   */
  public String getAbstractThumbUrl(long absId) {
    return String.format("%s/abstracts/%d/thumb/", ProfileConstants.REMOTE_API_URL, absId);
  }

  public String getAbstractFileUrl(long absId) {
    return String.format("%s/abstracts/%d/file/", ProfileConstants.REMOTE_API_URL, absId);
  }

  /**
   * Returns the whole decrypted body as a string instead of parsed objects.
   */
  protected String doRemoteCall(String apiMethod) throws IOException {
    HttpGet apiGet = new HttpGet(ProfileConstants.REMOTE_API_URL + apiMethod);
    HttpClient client = new DefaultHttpClient();
    HttpContext httpContext = new BasicHttpContext();

    HttpResponse response = client.execute(apiGet, httpContext);
    HttpEntity entity = response.getEntity();

    try {
      //responses are base64 encoded, RC4 encrypted
      InputStream base64Stream = new Base64InputStream(entity.getContent(), Base64.DEFAULT);

      // The nesting follows the encoding: Base64 is undone first, then RC4 runs over the decoded
      // bytes, so the two wrappers must stay in this order.
      InputStream rc4Stream = new RC4InputStream(base64Stream, "RC4_KEY_PLACEHOLDER");

      ByteArrayOutputStream output = new ByteArrayOutputStream();
      // Reads the whole plaintext into memory before it is decoded as UTF-8.
      IOUtils.copyLarge(rc4Stream, output);

      return output.toString("UTF-8");
    } finally {
      // Consuming the entity in finally releases the connection even when reading or decryption
      // throws.
      entity.consumeContent();
    }

  }

  /**
   * typeOfT can be a Class or a TypeToken type. JSON I/O and syntax errors are wrapped as
   * ApiException here, while network IOExceptions propagate to the public getters.
   */
  protected <T> T doRemoteCall(String apiMethod, Type typeOfT)
      throws IOException, ApiException {

    HttpGet apiGet = new HttpGet(ProfileConstants.REMOTE_API_URL + apiMethod);
    HttpClient client = new DefaultHttpClient();
    HttpContext httpContext = new BasicHttpContext();

    HttpResponse response = client.execute(apiGet, httpContext);

    HttpEntity entity = response.getEntity();
    InputStream input = entity.getContent();

    try {
      if (ProfileConstants.DEBUG_COMMUNICATION) {
        //read stream contents
        ByteArrayOutputStream rawStreamContents = new ByteArrayOutputStream();
        // Drains the network stream completely so the bytes can be read twice, once for the debug
        // file and once for decoding.
        IOUtils.copy(input, rawStreamContents);

        //replace original stream
        input = new ByteArrayInputStream(rawStreamContents.toByteArray());

        //if possible, reset position
        try {
          //mark as large a value as possible
          input.mark(Integer.MAX_VALUE);

          //create temp file
          File tempFile = File.createTempFile("else4", ".raw");
          //copy contents into temp file
          FileOutputStream tempFileStream = new FileOutputStream(tempFile);
          IOUtils.copy(input, tempFileStream);
          tempFileStream.close();
        } finally {
          //reset to start (if available)
          input.reset();
        }
      }

      // In debug mode, input is the buffered copy that was just reset, so decoding starts from the
      // beginning of the body.
      InputStream base64Stream = new Base64InputStream(input, Base64.DEFAULT);
      InputStream rc4Stream = new RC4InputStream(base64Stream, "RC4_KEY_PLACEHOLDER");

      if (ProfileConstants.DEBUG_COMMUNICATION) {
        //read decrypted stream contents
        ByteArrayOutputStream jsonStreamContents = new ByteArrayOutputStream();
        // Repeats the buffering after decryption, so the .js temp file holds the plaintext that
        // Gson then parses.
        IOUtils.copy(rc4Stream, jsonStreamContents);

        //replace original stream
        rc4Stream =
            new ByteArrayInputStream(jsonStreamContents.toByteArray());

        //if possible, reset position
        try {
          //mark as large a value as possible
          rc4Stream.mark(Integer.MAX_VALUE);

          //create temp file
          File tempFile = File.createTempFile("else4", ".js");
          //copy contents into temp file
          FileOutputStream tempFileStream = new FileOutputStream(tempFile);
          IOUtils.copy(rc4Stream, tempFileStream);
          tempFileStream.close();
        } finally {
          //reset to start (if available)
          rc4Stream.reset();
        }
      }

      // Reading explicitly as UTF-8 keeps parsing independent of the device's default charset.
      JsonReader reader = new JsonReader(new InputStreamReader(rc4Stream, "UTF-8"));

      return gson.fromJson(reader, typeOfT);
    } catch (JsonIOException e) {
      throw new ApiException("Failed to perform remote call", e);
    } catch (JsonSyntaxException e) {
      throw new ApiException("Failed to perform remote call", e);
    } finally {
      entity.consumeContent();
    }

  }
}
