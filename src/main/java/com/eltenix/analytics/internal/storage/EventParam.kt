package com.eltenix.analytics.internal.storage

import app.storage.db.Selection

/**
 * One condition of a query: the column name and the value it must have.
 */
internal class EventParam(val name: String, val selection: Selection)
