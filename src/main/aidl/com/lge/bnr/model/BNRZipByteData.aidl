package com.lge.bnr.model;

parcelable BNRZipByteData;
