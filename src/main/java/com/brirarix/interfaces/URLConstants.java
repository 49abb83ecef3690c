/*
 * Collects relative endpoint paths for the session and card service calls, with the HTTP verb
 * named in each constant. The session-open path holds placeholder tokens for region, device id,
 * card UID and SAK that a caller substitutes before sending. Implementers build a full API address
 * from a base URL.
 */
package com.brirarix.interfaces;

public interface URLConstants {
    /* Get the session. */
    String Session_Open_GET = "/session?region=region_id_placeholder&deviceId=device_id_placeholder&cscUID=card_uid_placeholder&sak=sak_placeholder";

    /* Card services. */
    String Card_Product_Catalog_POST = "/card/productcatalog";
    String Card_Summary_POST = "/card/summary";
    String Card_Load_Value_POST = "/card/value/load";
    String Card_Load_Pass_POST = "/card/pass/load";

    /* Convert cards. */
    String Convert_Card_POST = "/card/hce/convert";

    /* Nxp cards services. */
    String Nxp_Card_Read_POST = "/card/nxp/rmp/tap1";
    String Nxp_Hotlist_Card_POST = "/card/nxp/rmp/tap2";
    String Nxp_DigitizationURI_Refresh_POST = "/card/nxp/digitizationreference/refresh";

    /* End the session. */
    String Session_Close_DELETE = "/session";

    String getApiURL(String baseUrl);
}
