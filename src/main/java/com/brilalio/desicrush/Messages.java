package com.brilalio.desicrush;

public class Messages extends DesiCrushSlidingActivity
{
}
