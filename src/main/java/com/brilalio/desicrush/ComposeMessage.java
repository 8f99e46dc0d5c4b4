package com.brilalio.desicrush;

public class ComposeMessage extends DesiCrush
{
}
