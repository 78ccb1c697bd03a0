/*
 * Declares call-log storage: insert one record or read every stored record.
 */
package com.jaltedor.db;

import com.jaltedor.vo.CallLog;

import java.util.List;

public interface CallLogDao {

    void insert(CallLog callLog);

    List<CallLog> callLogs();
}
