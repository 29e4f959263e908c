package com.meltavex.tcamera.utils.json;

/**
 * An answer of the app's server.
 */
public class ApiResponse {
}
