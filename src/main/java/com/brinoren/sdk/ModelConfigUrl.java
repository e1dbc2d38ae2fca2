package com.brinoren.sdk;

import java.util.HashMap;

/*
Stand-in for the unserved part of the Brinoren SDK: the SDK's configuration URLs, read by Gson,
key by key, from the JSON object given to saveConfigUrl.
 */
class ModelConfigUrl extends HashMap<String, Object> {
}
