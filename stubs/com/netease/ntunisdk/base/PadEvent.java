package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's game controller event (only passed along). */
public class PadEvent {
}
