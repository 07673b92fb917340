package com.torronix.ratpack.validation;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;

/**
 * Checks an object against its Bean Validation constraints.
 */
public final class Validator {

    private final javax.validation.Validator validator;

    public Validator() {
        this.validator = Validation.buildDefaultValidatorFactory().getValidator();
    }

    /**
     * Null has no constraints to break.
     *
     * @throws ConstraintViolationException listing every violation, if there are any
     */
    public void validate(Object object) throws ConstraintViolationException {
        if (object == null) {
            return;
        }
        Set<ConstraintViolation<Object>> violations = validator.validate(object);
        if (!violations.isEmpty()) {
            throw new ConstraintViolationException(violations);
        }
    }

}
