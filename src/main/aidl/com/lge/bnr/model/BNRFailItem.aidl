package com.lge.bnr.model;

parcelable BNRFailItem;
