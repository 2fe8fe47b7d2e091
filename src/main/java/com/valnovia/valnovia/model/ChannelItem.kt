package com.valnovia.valnovia.model

class ChannelItem(val url: String)
