package com.brilalio.desicrush;

public class DeleteAccount extends DesiCrush
{
}
