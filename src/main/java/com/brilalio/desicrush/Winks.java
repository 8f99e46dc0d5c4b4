package com.brilalio.desicrush;

public class Winks extends DesiCrushSlidingActivity
{
}
