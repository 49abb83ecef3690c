/*
 * Exposes a Play Services SafetyNet attestation call to React Native JavaScript as a promise.
 * sendSafetyNetRequest gets the current activity and asks the SafetyNet client to attest the nonce
 * with the given API key. It settles the promise with the JWS result string on success, or with a
 * rejection on failure. Exceptions thrown while starting the request reject the same promise.
 */
package com.security.safetynet;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.Task;

import javax.annotation.Nonnull;

public class CRNSafetyNetModule extends ReactContextBaseJavaModule
{

  private static final String REACT_CLASS = "CRNSafetyNetModule";
  private final ReactApplicationContext reactContext;
  /**
   * Overwritten on every request; used both to build the client and to scope the listeners.
   */
  private Activity currentActivity;

  public CRNSafetyNetModule( ReactApplicationContext reactContext )
  {
    super( reactContext );
    this.reactContext = reactContext;
  }


  @ReactMethod
  void sendSafetyNetRequest( String nonce, String apiKey, Promise promise )
  {

    Log.d( REACT_CLASS, "Sending SafetyNet API request." );
    try
    {
      currentActivity = getCurrentActivity();

      SafetyNetClient client = SafetyNet.getClient( currentActivity );
      // The nonce string is turned into bytes with the platform default charset.
      Task<SafetyNetApi.AttestationResponse> task = client.attest( nonce.getBytes(), apiKey );

      // choose activity as parameter for task.
      task.addOnSuccessListener( currentActivity, response -> {
        // This step completed successfully.
        String result = response.getJwsResult();
        Log.d( REACT_CLASS, "Success! SafetyNet result:\n" + result + "\n" );
        promise.resolve( result );
      } );

      // Listeners tied to the activity are removed when it stops, so a result that arrives after
      // that is not delivered.
      task.addOnFailureListener( currentActivity, e -> {
        // An error occurred while communicating with the service.
        if( e instanceof ApiException )
        {
          // An error with the Google Play Services API contains some additional details.
          ApiException apiException = ( ApiException ) e;
          Log.d( REACT_CLASS, "Error: " +
            CommonStatusCodes.getStatusCodeString( apiException.getStatusCode() )
            + ": " + apiException.getStatusMessage() );
        }
        else
        {
          // A different, unknown type of error occurred.
          Log.d( REACT_CLASS, "ERROR! " + e.getMessage() );
        }
        // Both error branches reject with the same code; only the log line differs.
        promise.reject( "Attestation Request ERROR", e );
      } );
    }
    catch( Exception e )
    {
      promise.reject( "Attestation Request ERROR", e );
    }

  }


  @Nonnull
  @Override
  public String getName()
  {
    // React Native exposes this module to JavaScript under this name.
    return REACT_CLASS;
  }
}
