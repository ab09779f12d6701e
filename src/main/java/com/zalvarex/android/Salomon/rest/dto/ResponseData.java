/*
 * A response type with no fields at all.
 */
package com.zalvarex.android.Salomon.rest.dto;

public class ResponseData {
}
