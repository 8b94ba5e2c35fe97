/*
 * Request-result callbacks, each carrying requestCode so one implementer can tell which request a
 * callback belongs to.
 */
package com.nornevik.interfaces;

public interface OnApiResponse {
    void apiResponse(String result, int requestCode);

    void apiResponseError(int responseCode, int requestCode);

    void requestTimeout(int requestCode);
}
