package com.brinoren.sdk;

import java.util.HashMap;

/*
Stand-in for the unserved part of the Brinoren SDK: the SDK's settings, read by Gson, key by key,
from the JSON object given to saveSettings.
 */
class ModelSettings extends HashMap<String, Object> {
}
