package com.alnovo.go_beauty_client.model;

/**
 * A response body read by ApiJsonMapper.parseResponseData. No fields of it are read.
 */
public class ResponseData {
}
