package com.dorritix.rw_dictationservice.model

/**
 * The key service's reply, {"key": "..."}, as Gson reads it. A reply without a key gives "".
 */
class DictationKey(val key: String = "")
