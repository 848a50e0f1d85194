/**
 * Makes parameters, return values and fields in this package non-null by default.
 */
@NonNullApi
@NonNullFields
package io.gh6497.apollo.spring.cloud;

import org.springframework.lang.NonNullApi;
import org.springframework.lang.NonNullFields;
