package de.evsanix.vergissnix;

// Empty placeholder class without members.
public class DataBindingTriggerClass {
}
