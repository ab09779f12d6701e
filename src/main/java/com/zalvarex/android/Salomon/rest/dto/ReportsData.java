/*
 * Response wrapper whose single field holds a list of reports.
 */
package com.zalvarex.android.Salomon.rest.dto;

import com.zalvarex.android.Salomon.models.Report;

import java.util.List;

public class ReportsData {
    public List<Report> reportList;
}
