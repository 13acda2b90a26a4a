package com;

/** Options of a promo fetch; the app asks with the defaults. */
public class AdRequestConfig {
}
