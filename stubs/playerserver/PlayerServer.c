/* placeholder until the libPlayerServer stand-in lands */
