/*
 * Response wrapper whose single field holds one report.
 */
package com.zalvarex.android.Salomon.rest.dto;

import com.zalvarex.android.Salomon.models.Report;

public class ReportData {
    public Report report;
}
