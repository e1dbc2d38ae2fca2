package com.brinoren.sdk;

import java.util.HashMap;

/*
Stand-in for the unserved part of the Brinoren SDK: the attribution of each communication channel,
read by Gson, key by key, from the map given to saveCommunicationChannelsAttribution.
 */
class ModelCommunicationChannelsAttribution extends HashMap<String, Object> {
}
