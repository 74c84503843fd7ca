/*
 * Parses a JSON:API employee resource. Type and id come from the top level, the other fields from
 * attributes, and roles are copied into a list. Unlike Customer, it calls optString without isNull
 * checks, so a JSON null attribute becomes the text null while a missing one becomes empty. The
 * setters let callers change a parsed employee, and getRoles returns the live list rather than a
 * copy.
 */
package com.midenix.driver_app.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Employee {
    private String type = "";
    private String id = "";
    private String createdAt = "";
    private String updatedAt = "";
    private String employeeId = "";
    private String username = "";
    private String firstname = "";
    private String lastname = "";
    private String email = "";
    private String mobile = "";
    private String status = "";
    private String locationUri = "";
    /**
     * Starts empty, so a missing roles array gives an empty list; setRoles can still replace it
     * with null.
     */
    private List<String> roles = new ArrayList<>();

    public static Employee parse(JSONObject data) {
        Employee employee = new Employee();
        // optString yields an empty string when type or id is absent.
        employee.type = data.optString("type");
        employee.id = data.optString("id");
        JSONObject attrs = data.optJSONObject("attributes");
        // Without attributes only type and id are set, and every other field keeps its empty
        // default.
        if (attrs != null) {
            employee.createdAt = attrs.optString("created-at");
            employee.updatedAt = attrs.optString("updated-at");
            employee.employeeId = attrs.optString("employee-id");
            employee.username = attrs.optString("username");
            employee.firstname = attrs.optString("first-name");
            employee.lastname = attrs.optString("last-name");
            employee.email = attrs.optString("email");
            employee.mobile = attrs.optString("mobile");
            // DrawerFragment compares this with active to set its switch.
            employee.status = attrs.optString("status");
            employee.locationUri = attrs.optString("location-uri");
            JSONArray roles = attrs.optJSONArray("roles");
            if (roles != null) {
                for (int i = 0; i < roles.length(); i++) {
                    // Non-string entries are kept in their string form; for example, the number 3
                    // becomes "3".
                    employee.roles.add(roles.optString(i));
                }
            }
        }
        return employee;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocationUri() {
        return locationUri;
    }

    public void setLocationUri(String locationUri) {
        this.locationUri = locationUri;
    }

    public List<String> getRoles() {
        return roles;
    }

    /**
     * Stores the list it is given rather than a copy, so later changes to that list show through
     * getRoles.
     */
    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
