/*
 * Adds no behaviour of its own, so all parsing comes from CommonResponse.
 */
package com.dorsario.lock.library.response;

public class GenericResponseHandler extends CommonResponse
{

    public GenericResponseHandler(String response)
    {
        super(response);
    }
}
