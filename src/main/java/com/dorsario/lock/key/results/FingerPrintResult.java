package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;
import com.dorsario.lock.db.dao.DBFingerPrint;

/**
 * An event pairing an integer index with a DBFingerPrint record, both held in public fields.
 */
public class FingerPrintResult implements Event {
  public int index;
  public DBFingerPrint fingerPrint;
}
