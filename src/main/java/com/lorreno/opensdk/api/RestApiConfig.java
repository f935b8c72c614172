package com.lorreno.opensdk.api;

// The SDK's REST settings; the business layer needs only that one is given.
public class RestApiConfig {
}
