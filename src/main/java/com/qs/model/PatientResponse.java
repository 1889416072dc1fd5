package com.qs.model;

/**
 * One page of PatientData items.
 */
public class PatientResponse extends PageResponse<PatientData> {
}
