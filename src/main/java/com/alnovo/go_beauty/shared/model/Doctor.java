package com.alnovo.go_beauty.shared.model;

/**
 * The "doctor" object of a visit as Gson reads it. The app reads none of its fields.
 */
public class Doctor {
}
