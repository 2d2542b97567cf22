package com.clubank.util;

import java.util.ArrayList;

/**
 * A list of rows.
 */
public class MyData extends ArrayList<MyRow> {
}
